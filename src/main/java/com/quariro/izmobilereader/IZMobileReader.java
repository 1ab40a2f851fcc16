package com.quariro.izmobilereader;

/**
 * The reader the camera and recognition screens create. All of its work is done by the native
 * methods it inherits from IZMobileReaderJNI.
 */
public class IZMobileReader extends IZMobileReaderJNI
{
}
