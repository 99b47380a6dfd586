/*
 * Reads one Java-serialized object from a file and returns it for the caller to cast. It returns
 * null when the file is null or not a regular file, or when reading or class lookup fails; errors
 * are printed, not thrown.
 */
package com.calrovia.ble.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public class ObjectFileReader {


    public static Object loadObject(File file)
    {
        Object object=null;
        if(file==null||!file.isFile()||!file.exists())return object;
        FileInputStream fis=null;
        ObjectInputStream ois=null;
        try {
            fis=new FileInputStream(file);
            ois=new ObjectInputStream(fis);
            // Only the first object in the stream is read; any later objects are ignored.
            object=ois.readObject();
            ois.close();
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if(fis!=null)fis.close();
                if(ois!=null)ois.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return object;
    }
}
