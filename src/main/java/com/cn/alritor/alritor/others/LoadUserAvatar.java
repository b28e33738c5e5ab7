package com.cn.alritor.alritor.others;

/**
 * 头像加载（FragmentProfile 只声明了这个类型的字段）
 */
public class LoadUserAvatar {
}
