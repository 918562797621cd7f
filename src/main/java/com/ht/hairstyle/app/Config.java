/*
 * Keeps app-wide static settings: the accepted image file extensions, a shared mutable counter
 * starting at 0, and the stroke width of the selection outline.
 */
package com.ht.hairstyle.app;

import java.util.Arrays;
import java.util.List;

public class Config {
    public static final List<String> imageExtensions = Arrays.asList("jpg", "jpeg", "png");
    public static int counter = 0;
    public static int strokeWidth = 5;
}
