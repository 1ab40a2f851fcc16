/*
 * Stand-in for the OCR engine's initialiser library (libml_initializer), which IZMobileReaderJNI loads
 * before libIZMobileReader-jni. The real one prepares the engine's runtime; the stand-in engine in
 * IZMobileReader-jni.c needs nothing prepared, so this library only declares the JNI version it uses.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}
