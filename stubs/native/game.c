/*
 * Stand-in for the native game library "game" (libgame.so). The real library is the game engine;
 * this one implements only the natives the Java side calls and records each call where a run or a
 * test can read it: the system property "game.<name>" holds the last call's arguments and
 * "game.<name>.count" the number of calls.
 */
#include <jni.h>
#include <stdio.h>

enum { BUY, BUY_FAIL, LOGOUT, USER_ID, USER_NAME, USER_HEAD, AUDIO, NETWORK, NOTCH, CALLS };
static int counts[CALLS];

static void setProperty(JNIEnv *env, const char *key, const char *value) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID set = (*env)->GetStaticMethodID(env, system, "setProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    (*env)->CallStaticObjectMethod(env, system, set, (*env)->NewStringUTF(env, key),
            (*env)->NewStringUTF(env, value));
}

static void record(JNIEnv *env, int call, const char *name, const char *args) {
    char key[64], count[16];
    snprintf(key, sizeof key, "game.%s", name);
    setProperty(env, key, args);
    snprintf(key, sizeof key, "game.%s.count", name);
    snprintf(count, sizeof count, "%d", ++counts[call]);
    setProperty(env, key, count);
}

static void recordString(JNIEnv *env, int call, const char *name, jstring value) {
    const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    record(env, call, name, chars ? chars : "null");
    if (chars) (*env)->ReleaseStringUTFChars(env, value, chars);
}

static void recordInt(JNIEnv *env, int call, const char *name, jint value) {
    char args[16];
    snprintf(args, sizeof args, "%d", (int) value);
    record(env, call, name, args);
}

JNIEXPORT void JNICALL Java_com_nortevio_GameActivity_APIBuyJNI(JNIEnv *env, jclass cls, jint id, jstring sku) {
    const char *chars = (*env)->GetStringUTFChars(env, sku, NULL);
    char args[256];
    snprintf(args, sizeof args, "%d,%s", (int) id, chars);
    (*env)->ReleaseStringUTFChars(env, sku, chars);
    record(env, BUY, "APIBuyJNI", args);
}

JNIEXPORT void JNICALL Java_com_nortevio_GameActivity_APIBuyFailJNI(JNIEnv *env, jclass cls) {
    record(env, BUY_FAIL, "APIBuyFailJNI", "");
}

JNIEXPORT void JNICALL Java_com_nortevio_GameActivity_APILogoutJNI(JNIEnv *env, jclass cls) {
    record(env, LOGOUT, "APILogoutJNI", "");
}

JNIEXPORT void JNICALL Java_com_nortevio_GameActivity_APIGetUserIdJNI(JNIEnv *env, jclass cls, jstring id) {
    recordString(env, USER_ID, "APIGetUserIdJNI", id);
}

JNIEXPORT void JNICALL Java_com_nortevio_GameActivity_APIGetUserNameJNI(JNIEnv *env, jclass cls, jstring name) {
    recordString(env, USER_NAME, "APIGetUserNameJNI", name);
}

JNIEXPORT void JNICALL Java_com_nortevio_GameActivity_APIGetUserHeadUrlJNI(JNIEnv *env, jclass cls, jstring url) {
    recordString(env, USER_HEAD, "APIGetUserHeadUrlJNI", url);
}

JNIEXPORT void JNICALL Java_com_nortevio_GameActivity_APIInputAudioJNI(JNIEnv *env, jobject obj, jbyteArray data) {
    recordInt(env, AUDIO, "APIInputAudioJNI", (*env)->GetArrayLength(env, data));
}

JNIEXPORT void JNICALL Java_com_nortevio_GameActivity_APINetworkStateJNI(JNIEnv *env, jobject obj, jint type) {
    recordInt(env, NETWORK, "APINetworkStateJNI", type);
}

JNIEXPORT void JNICALL Java_com_nortevio_GameActivity_APISetNotchWidthJNI(JNIEnv *env, jobject obj, jint width) {
    recordInt(env, NOTCH, "APISetNotchWidthJNI", width);
}
