package com.syrovia.common;

/**
 * 占位的类，不包含任何成员。
 */
public final class Placeholder
{
}
