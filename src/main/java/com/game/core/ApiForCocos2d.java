/*
 * Reports storage figures for the device's data partition in kilobytes, computed as StatFs block
 * size times block count. GameHelper reaches the two static queries through the lazily created
 * shared instance and narrows the results to int.
 */
package com.game.core;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class ApiForCocos2d {
    private static ApiForCocos2d instance = null;
    public static ApiForCocos2d getInstance(){
        if(instance == null){
            instance = new ApiForCocos2d();
        }
        return instance;
    }
    // Free space of the data partition in KB, 0 on failure
    @SuppressWarnings("deprecation")
    public static long freeSpace(){
        try {
            File   root   = Environment.getDataDirectory();
			StatFs stat   = new StatFs(root.getPath());
			long   size   = stat.getBlockSize(); 
            long   blocks = stat.getAvailableBlocks(); 
            // Bytes are multiplied in long before dividing, e.g. 4096-byte blocks × 250000
            // available blocks = 1,024,000,000 bytes → 1,000,000 KB.
            return size * blocks / 1024;
		} catch (Exception e) {


		}
        return 0;
    }
    // Total size of the data partition in KB, 0 on failure
    @SuppressWarnings("deprecation")
    public static long totalSpace(){
        try {
            File   root   = Environment.getDataDirectory();
			StatFs stat   = new StatFs(root.getPath());
			long   size   = stat.getBlockSize(); 
            long   blocks = stat.getBlockCount(); 
            // Same computation as freeSpace, but over every block of the partition rather than
            // only the available ones.
            return size * blocks / 1024;
		} catch (Exception e) {


		}
        return 0;
    }
}
