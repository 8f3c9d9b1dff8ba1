package com.daltevio.adapter;

/**
 * 财务管理的翻页适配器：FinancialManagementActivity 只声明了这个类型的字段，从未创建或调用它。
 */
public class FinancialPagerAdapter {
}
