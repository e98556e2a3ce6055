/*
 * Stand-in for the installer's native helper library (libinstutil.so).
 * It only needs to load; all native methods live in mwinstall.c.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void)vm;
    (void)reserved;
    return JNI_VERSION_1_8;
}
