/*
 * Supplies the command chain that printData and printDataWithCallback send.
 */
package com.syrovia.printer;

import com.syrovia.data.CommandBuffer;

public interface DataSource {
    /**
     * 指定需要打印的数据信息
     * @return              打印数据信息链
     */
    CommandBuffer.CommandChain getPrintData();
}
