/*
 * Carries twenty-five string fields that fastjson reads and writes under the one-letter JSON keys
 * a through y, in declaration order.
 */
package com.syrovia.data;

import com.alibaba.fastjson.annotation.JSONField;

@SuppressWarnings("unused")
public class PrinterInfo {
	/**
	 * Only the JSON key is renamed, while the Java field names stay as declared; a new field needs
	 * a letter that is not already used here.
	 */
	@JSONField(name = "a")
	public String field01;
	@JSONField(name = "b")
	public String field02;
	@JSONField(name = "c")
	public String field03;
	@JSONField(name = "d")
	public String field04;
	@JSONField(name = "e")
	public String field05;
	@JSONField(name = "f")
	public String field06;
	@JSONField(name = "g")
	public String field07;
	@JSONField(name = "h")
	public String field08;
	@JSONField(name = "i")
	public String field09;
	@JSONField(name = "j")
	public String field10;
	@JSONField(name = "k")
	public String field11;
	@JSONField(name = "l")
	public String field12;
	@JSONField(name = "m")
	public String field13;
	@JSONField(name = "n")
	public String field14;
	@JSONField(name = "o")
	public String field15;
	@JSONField(name = "p")
	public String field16;
	@JSONField(name = "q")
	public String field17;
	@JSONField(name = "r")
	public String field18;
	@JSONField(name = "s")
	public String field19;
	@JSONField(name = "t")
	public String field20;
	@JSONField(name = "u")
	public String field21;
	@JSONField(name = "v")
	public String field22;
	@JSONField(name = "w")
	public String field23;
	@JSONField(name = "x")
	public String field24;
	@JSONField(name = "y")
	public String field25;
}
