/*
 * Holds a named list of ImageItem entries with a separate count field.
 */
package com.zalrador.activity.workteam;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
