/* Stand-in for the app's native library "keys": each method returns the setting named like it from keys.properties. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static jstring setting(JNIEnv *env, const char *name)
{
    char path[1024] = "stubs/keys.properties";
    char line[4096];
    jstring result = NULL;
    size_t len = strlen(name);
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring prop = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "keys.settings"));
    FILE *f;

    if (prop != NULL) {
        const char *p = (*env)->GetStringUTFChars(env, prop, NULL);
        snprintf(path, sizeof path, "%s", p);
        (*env)->ReleaseStringUTFChars(env, prop, p);
    }
    f = fopen(path, "r");
    if (f == NULL)
        return NULL;
    while (result == NULL && fgets(line, sizeof line, f) != NULL) {
        line[strcspn(line, "\r\n")] = '\0';
        if (line[0] != '#' && strncmp(line, name, len) == 0 && line[len] == '=')
            result = (*env)->NewStringUTF(env, line + len + 1);
    }
    fclose(f);
    return result;
}

#define KEY(cls, name) \
    JNIEXPORT jstring JNICALL Java_com_cytalor_checker_who_profile_##cls##_##name(JNIEnv *env, jobject obj) \
    { (void) obj; return setting(env, #name); }

KEY(LoginActivityPager, keyid)
KEY(LoginActivityPager, getimagel)
KEY(LoginActivityPager, getimagel1)

KEY(MainActivity, geturl)
KEY(MainActivity, geturl1)
KEY(MainActivity, getNativeKey1)
KEY(MainActivity, getimage)
KEY(MainActivity, getimage1)
KEY(MainActivity, getNativeKey3)
KEY(MainActivity, getNativeKey5)
KEY(MainActivity, getNativeKey6)
KEY(MainActivity, getsplit)
KEY(MainActivity, getconstant)
KEY(MainActivity, getstringvalue)
KEY(MainActivity, getstringvalue2)
KEY(MainActivity, getstringvalue3)
KEY(MainActivity, getstringvalue4)
KEY(MainActivity, getNativeKey7)
KEY(MainActivity, getNativeKey8)
KEY(MainActivity, mainweb)
KEY(MainActivity, finalkey)

KEY(FragmentKnowPeople, geturl)
KEY(FragmentKnowPeople, geturl1)
KEY(FragmentKnowPeople, getstringvalue6)
KEY(FragmentKnowPeople, getstringvalue7)
KEY(FragmentKnowPeople, getsplit1)
KEY(FragmentKnowPeople, getimage)
KEY(FragmentKnowPeople, getimage1)
KEY(FragmentKnowPeople, getNativeKey11)
KEY(FragmentKnowPeople, getNativeKey9)
KEY(FragmentKnowPeople, getNativeKey10)
KEY(FragmentKnowPeople, finalkey1)
KEY(FragmentKnowPeople, mainweb)
KEY(FragmentKnowPeople, getNativeKeyl)
KEY(FragmentKnowPeople, getNativeKey4)
KEY(FragmentKnowPeople, getNativeKey33)
KEY(FragmentKnowPeople, getconstant)
KEY(FragmentKnowPeople, sign1)
KEY(FragmentKnowPeople, sign2)

KEY(FragmentWhatsapp, last)
KEY(FragmentWhatsapp, last1)
