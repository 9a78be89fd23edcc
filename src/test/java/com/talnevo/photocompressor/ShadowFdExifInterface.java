package com.talnevo.photocompressor;

import android.media.ExifInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Under Robolectric, ExifInterface(FileDescriptor) fails (android.system.Os.dup answers null), so
 * the EXIF of an opened photo is read as a stream from the same descriptor instead, as the phone
 * reads it from its own copy of the descriptor.
 */
@Implements(ExifInterface.class)
public class ShadowFdExifInterface {
    @RealObject
    private ExifInterface real;

    @Implementation
    protected void __constructor__(FileDescriptor fd) {
        Shadow.invokeConstructor(ExifInterface.class, real,
                ClassParameter.from(InputStream.class, new BufferedInputStream(new FileInputStream(fd))),
                ClassParameter.from(boolean.class, false));
    }
}
