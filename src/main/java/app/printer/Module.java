package app.printer;

/**
 * 应用模块的标记接口：实现它的类（打印机管理、机型列表、Logo 管理……）是应用启动时使用的功能模块。
 */
public interface Module {
}
