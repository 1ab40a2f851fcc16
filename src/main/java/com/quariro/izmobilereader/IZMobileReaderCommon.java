package com.quariro.izmobilereader;

/**
 * Common base of the reader wrappers. IZMobileReaderJNI keeps its native state itself, so nothing
 * is shared here yet.
 */
public class IZMobileReaderCommon
{
}
