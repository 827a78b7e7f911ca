/*
 * Reports total and free storage in whole megabytes for either external storage or the internal
 * data directory, and returns the app's private files path or the shared documents path. Both size
 * methods get their StatFs from getStats, which picks the directory from the same useSDCard flag.
 */
package com.dradavex.VFSTools;

import android.app.Activity;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Tools for querying device information.
 */
public class VFSTools{

    /**
     * Returns total disk space, in MB.
     */
    static public long totalDiskSpace(boolean useSDCard) {
        StatFs statfs = getStats(useSDCard);
        
        // Both operands are widened to long before multiplying, so large volumes do not overflow
        // int. For example, 2,000,000 blocks of 4096 bytes is 8,192,000,000 bytes, and integer
        // division by 1,048,576 gives 7812 MB, with the fraction dropped.
        return ((long)statfs.getBlockCount() * (long)statfs.getBlockSize()) / (1024 * 1024);
    }

    /**
     * Returns available disk space, in MB.
     */
    static public long freeDiskSpace(boolean useSDCard) {
    	StatFs statfs = getStats(useSDCard);
        return ((long)statfs.getAvailableBlocks() * (long)statfs.getBlockSize()) / (1024 * 1024);
    }

    @SuppressWarnings("deprecation")
	static private StatFs getStats(boolean useSDCard){
    	StatFs statfs;
    	
    	if (useSDCard){
    		statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
    	}else{
    		statfs = new StatFs(Environment.getDataDirectory().getPath());
    	}
    	
    	return statfs;
    }
    
    
    static public String getSaveDir(Activity activity, boolean useSDCard){

    	return activity.getApplicationContext().getFilesDir().toString();
    	
    }
    
    static public String getPublicDir() {
    	File publicDir = Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DOCUMENTS);
    	return publicDir.getAbsolutePath();
    }
}
