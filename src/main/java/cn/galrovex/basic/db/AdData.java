package cn.galrovex.basic.db;

/**
 * 广告数据
 */
public class AdData {
}
