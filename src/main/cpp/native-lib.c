#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_renvinia_miuiaccent_MainActivity_stringFromJNI(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "模块已激活");
}
