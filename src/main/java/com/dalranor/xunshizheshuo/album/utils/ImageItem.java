package com.dalranor.xunshizheshuo.album.utils;

/**
 * 相册中的一张图片
 */
public class ImageItem {
}
