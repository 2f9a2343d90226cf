/*
 * Groups images under one folder name with a separate count field.
 */
package com.dalranor.xunshizheshuo.album.utils;

import java.util.List;

/**
 * 图片所属的文件夹
 */
public class ImageBucket {
  public int count = 0;
  public String bucketName;
  public List<ImageItem> imageList;
}
