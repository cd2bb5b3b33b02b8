/* Part of the stand-in for the native client library, which cannot be had. */
/* Runtime shared by all generated stubs: box args -> call the Java dispatcher -> unbox the result. */
#ifndef BRIDGE_H
#define BRIDGE_H
#include <jni.h>

typedef struct {
    const char *cls;      /* declaring class, binary name with '/', e.g. "com/x/Outer$Inner" */
    const char *name;     /* Java method name, unmangled */
    const char *sig;      /* JNI descriptor, e.g. "(ILjava/lang/String;)Z" */
    jclass owner;         /* global ref, resolved on first call (instance natives only) */
    jstring jname, jsig;  /* global refs, created on first call */
} bridge_site;

int bridge_init(JNIEnv *env);   /* caches classes/method IDs; JNI_OnLoad calls it */

/* self is the jclass for static natives, the receiver for instance natives */
jobject bridge_call(JNIEnv *env, bridge_site *s, int is_static, jobject self, const jvalue *args);

jboolean bridge_Z(JNIEnv *env, jobject r);
jbyte    bridge_B(JNIEnv *env, jobject r);
jchar    bridge_C(JNIEnv *env, jobject r);
jshort   bridge_S(JNIEnv *env, jobject r);
jint     bridge_I(JNIEnv *env, jobject r);
jlong    bridge_J(JNIEnv *env, jobject r);
jfloat   bridge_F(JNIEnv *env, jobject r);
jdouble  bridge_D(JNIEnv *env, jobject r);
#endif
