/* Part of the stand-in for the native client library, which cannot be had. */
/* Runtime shared by all generated stubs. Build with -fvisibility=hidden: only Java_* and JNI_OnLoad are exported. */
#include <stdio.h>
#include <string.h>
#include "bridge.h"

#ifndef BRIDGE_DISPATCH_CLASS
#define BRIDGE_DISPATCH_CLASS "com/norridex/cumulus/stubs/NativeDispatch"
#endif
#define DISPATCH_SIG "(Ljava/lang/Class;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;"

static jclass cDispatch, cObject;
static jmethodID mCall;
static const char BOX[] = "ZBCSIJFD";
static jclass cBox[8];
static jmethodID mValueOf[8], mUnbox[8];

static jclass global_class(JNIEnv *env, const char *name) {
    jclass local = (*env)->FindClass(env, name);
    if (!local) return NULL;
    jclass g = (jclass) (*env)->NewGlobalRef(env, local);
    (*env)->DeleteLocalRef(env, local);
    return g;
}

int bridge_init(JNIEnv *env) {
    static const char *boxName[8] = { "java/lang/Boolean", "java/lang/Byte", "java/lang/Character", "java/lang/Short",
                                      "java/lang/Integer", "java/lang/Long", "java/lang/Float", "java/lang/Double" };
    static const char *unboxName[8] = { "booleanValue", "byteValue", "charValue", "shortValue",
                                        "intValue", "longValue", "floatValue", "doubleValue" };
    if (!(cObject = global_class(env, "java/lang/Object"))) return JNI_ERR;
    for (int i = 0; i < 8; i++) {
        char sig[64], usig[8];
        if (!(cBox[i] = global_class(env, boxName[i]))) return JNI_ERR;
        snprintf(sig, sizeof sig, "(%c)L%s;", BOX[i], boxName[i]);
        snprintf(usig, sizeof usig, "()%c", BOX[i]);
        mValueOf[i] = (*env)->GetStaticMethodID(env, cBox[i], "valueOf", sig);
        mUnbox[i] = (*env)->GetMethodID(env, cBox[i], unboxName[i], usig);
        if (!mValueOf[i] || !mUnbox[i]) return JNI_ERR;
    }
    /* FindClass here uses the loader of the class that called System.load */
    cDispatch = global_class(env, BRIDGE_DISPATCH_CLASS);
    if (cDispatch) mCall = (*env)->GetStaticMethodID(env, cDispatch, "call", DISPATCH_SIG);
    if (!cDispatch || !mCall) {
        (*env)->ExceptionDescribe(env);   /* prints and clears the NoClassDefFoundError / NoSuchMethodError */
        fprintf(stderr, "bridge: dispatcher %s.call" DISPATCH_SIG " not found\n", BRIDGE_DISPATCH_CLASS);
        return JNI_ERR;                   /* System.load then fails with UnsatisfiedLinkError */
    }
    return JNI_OK;
}

#ifndef BRIDGE_CUSTOM_ONLOAD
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    (void) reserved;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_8) != JNI_OK || bridge_init(env) != JNI_OK) return JNI_ERR;
    return JNI_VERSION_1_8;
}
#endif

/* publish a lazily created global ref once; a racing loser drops its own copy */
static jobject publish(JNIEnv *env, void *slot, jobject local) {
    jobject g = (*env)->NewGlobalRef(env, local), expected = NULL;
    (*env)->DeleteLocalRef(env, local);
    if (!__atomic_compare_exchange_n((jobject *) slot, &expected, g, 0, __ATOMIC_ACQ_REL, __ATOMIC_ACQUIRE)) {
        (*env)->DeleteGlobalRef(env, g);
        return expected;
    }
    return g;
}

static const char *skip_type(const char *p) {      /* p at one field descriptor; returns the char after it */
    while (*p == '[') p++;
    if (*p == 'L') while (*p && *p != ';') p++;
    return *p ? p + 1 : p;
}

jobject bridge_call(JNIEnv *env, bridge_site *s, int is_static, jobject self, const jvalue *args) {
    jclass owner = is_static ? (jclass) self : __atomic_load_n(&s->owner, __ATOMIC_ACQUIRE);
    jstring jname = __atomic_load_n(&s->jname, __ATOMIC_ACQUIRE), jsig = __atomic_load_n(&s->jsig, __ATOMIC_ACQUIRE);
    if (!owner) {
        jclass c = (*env)->FindClass(env, s->cls);      /* loader of the class declaring this native */
        if (!c) return NULL;                            /* NoClassDefFoundError pending */
        owner = publish(env, &s->owner, c);
    }
    if (!jname) { jstring t = (*env)->NewStringUTF(env, s->name); if (!t) return NULL; jname = publish(env, &s->jname, t); }
    if (!jsig)  { jstring t = (*env)->NewStringUTF(env, s->sig);  if (!t) return NULL; jsig  = publish(env, &s->jsig, t); }

    int n = 0;
    for (const char *p = s->sig + 1; *p && *p != ')'; p = skip_type(p)) n++;
    jobjectArray arr = (*env)->NewObjectArray(env, n, cObject, NULL);
    if (!arr) return NULL;
    int i = 0;
    for (const char *p = s->sig + 1; *p && *p != ')'; p = skip_type(p), i++) {
        const char *k = (*p == 'L' || *p == '[') ? NULL : strchr(BOX, *p);
        jobject v = k ? (*env)->CallStaticObjectMethodA(env, cBox[k - BOX], mValueOf[k - BOX], &args[i]) : args[i].l;
        if ((*env)->ExceptionCheck(env)) return NULL;
        (*env)->SetObjectArrayElement(env, arr, i, v);
        if (k) (*env)->DeleteLocalRef(env, v);
    }
    jobject r = (*env)->CallStaticObjectMethod(env, cDispatch, mCall, owner, is_static ? NULL : self, jname, jsig, arr);
    (*env)->DeleteLocalRef(env, arr);
    return r;                                           /* NULL with the dispatcher's exception pending, if it threw */
}

/* unbox: a pending exception or a null result gives 0; the Java side has checked the box type */
#define UNBOX(T, J, K, CALL) \
    J bridge_##T(JNIEnv *env, jobject r) { \
        if (!r || (*env)->ExceptionCheck(env)) return 0; \
        J v = (*env)->CALL(env, r, mUnbox[K]); \
        if ((*env)->ExceptionCheck(env)) v = 0; \
        (*env)->DeleteLocalRef(env, r); \
        return v; }
UNBOX(Z, jboolean, 0, CallBooleanMethod)
UNBOX(B, jbyte,    1, CallByteMethod)
UNBOX(C, jchar,    2, CallCharMethod)
UNBOX(S, jshort,   3, CallShortMethod)
UNBOX(I, jint,     4, CallIntMethod)
UNBOX(J, jlong,    5, CallLongMethod)
UNBOX(F, jfloat,   6, CallFloatMethod)
UNBOX(D, jdouble,  7, CallDoubleMethod)
