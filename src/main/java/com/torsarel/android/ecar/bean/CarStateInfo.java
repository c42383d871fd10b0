package com.torsarel.android.ecar.bean;

/**
 * 一键解锁、一键寻车的返回结果，客户端不读取其内容
 */
public class CarStateInfo {
}
