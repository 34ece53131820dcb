package adapter;

/**
 * 下拉框适配器（仅作为 OutSendTypeDialog 的字段类型，未被创建）
 */
public class SpinnerAdapter {
}
