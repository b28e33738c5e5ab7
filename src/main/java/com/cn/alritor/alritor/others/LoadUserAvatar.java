package com.cn.alritor.alritor.others;

/**
 * 头像加载
 */
public class LoadUserAvatar {
}
