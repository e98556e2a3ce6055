/*
 * Stand-in for the installer's native library (libmwinstall.so): answers as a
 * machine without the Windows features would; the installation key check
 * always refuses. The application folder is /usr/local (/Applications on a
 * Mac); the other folders are built from the Java property "user.home".
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* Returns System.getProperty("user.home") as a jstring, or NULL. */
static jstring user_home(JNIEnv *env)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get;
    jstring key;
    jstring home;

    if (sys == NULL)
        return NULL;
    get = (*env)->GetStaticMethodID(env, sys, "getProperty",
                                    "(Ljava/lang/String;)Ljava/lang/String;");
    key = (*env)->NewStringUTF(env, "user.home");
    if (get == NULL || key == NULL)
        return NULL;
    home = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, key);
    (*env)->DeleteLocalRef(env, key);
    (*env)->DeleteLocalRef(env, sys);
    if ((*env)->ExceptionCheck(env))
        return NULL;
    return home;
}

/* Returns "<user.home><suffix>" as a jstring, or NULL. */
static jstring home_path(JNIEnv *env, const char *suffix)
{
    jstring home = user_home(env);
    const char *h;
    char *buf;
    jstring result = NULL;

    if (home == NULL)
        return NULL;
    h = (*env)->GetStringUTFChars(env, home, NULL);
    if (h == NULL)
        return NULL;
    buf = malloc(strlen(h) + strlen(suffix) + 1);
    if (buf != NULL) {
        strcpy(buf, h);
        strcat(buf, suffix);
        result = (*env)->NewStringUTF(env, buf);
        free(buf);
    }
    (*env)->ReleaseStringUTFChars(env, home, h);
    (*env)->DeleteLocalRef(env, home);
    return result;
}

/* Appends a Java string to a StringBuffer. */
static void append(JNIEnv *env, jobject sb, jstring s)
{
    jclass cls;
    jmethodID app;
    jobject ret;

    if (sb == NULL || s == NULL)
        return;
    cls = (*env)->GetObjectClass(env, sb);
    app = (*env)->GetMethodID(env, cls, "append",
                              "(Ljava/lang/String;)Ljava/lang/StringBuffer;");
    if (app != NULL) {
        ret = (*env)->CallObjectMethod(env, sb, app, s);
        if (ret != NULL)
            (*env)->DeleteLocalRef(env, ret);
    }
    (*env)->DeleteLocalRef(env, cls);
}

/* Appends "<user.home><suffix>" to a StringBuffer. */
static void append_home(JNIEnv *env, jobject sb, const char *suffix)
{
    jstring s = home_path(env, suffix);

    if (s != NULL) {
        append(env, sb, s);
        (*env)->DeleteLocalRef(env, s);
    }
}

/* ---- com.mathworks.install.InstallerBuilderImpl ---- */

/* Licence check: always refuses, touching nothing. */
JNIEXPORT jint JNICALL
Java_com_mathworks_install_InstallerBuilderImpl_decipherFIK(
    JNIEnv *env, jclass cls, jstring fik, jobject fikData, jintArray codes)
{
    (void)env; (void)cls; (void)fik; (void)fikData; (void)codes;
    return 1;
}

/* ---- com.mathworks.install.AbstractDefaultDirectoryProvider ---- */

JNIEXPORT jstring JNICALL
Java_com_mathworks_install_AbstractDefaultDirectoryProvider_getApplicationDirectory(
    JNIEnv *env, jobject self)
{
    (void)self;
#ifdef __APPLE__
    return (*env)->NewStringUTF(env, "/Applications");
#else
    return (*env)->NewStringUTF(env, "/usr/local");
#endif
}

/* ---- com.mathworks.install.command.DeletePreferencesCommand ---- */

JNIEXPORT void JNICALL
Java_com_mathworks_install_command_DeletePreferencesCommand_getPreferencesFilePath(
    JNIEnv *env, jobject self, jobject preferenceDir)
{
    (void)self;
    append_home(env, preferenceDir, "/.config");
}

/* ---- com.mathworks.install.command.DotNetFrameworkImpl ---- */

JNIEXPORT jstring JNICALL
Java_com_mathworks_install_command_DotNetFrameworkImpl_getDotNetFrameworkLocation(
    JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    return NULL;
}

JNIEXPORT jboolean JNICALL
Java_com_mathworks_install_command_DotNetFrameworkImpl_doesMWSecurityZoneExist(
    JNIEnv *env, jclass cls, jstring zoneName)
{
    (void)env; (void)cls; (void)zoneName;
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_mathworks_install_command_DotNetFrameworkImpl_doesCodeSubGroupExist(
    JNIEnv *env, jclass cls, jstring zoneName, jstring assemblyName)
{
    (void)env; (void)cls; (void)zoneName; (void)assemblyName;
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_mathworks_install_command_DotNetFrameworkImpl_installAssemblyIntoGAC(
    JNIEnv *env, jclass cls, jstring assemblyPath)
{
    (void)env; (void)cls; (void)assemblyPath;
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_mathworks_install_command_DotNetFrameworkImpl_isDotNetFrameworkVersionTwoInstalled(
    JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    return JNI_FALSE;
}

/* ---- com.mathworks.install.command.InsertPathIntoSystemPathCommand ---- */

JNIEXPORT void JNICALL
Java_com_mathworks_install_command_InsertPathIntoSystemPathCommand_SendMessageAboutEnvironment(
    JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
}

JNIEXPORT jboolean JNICALL
Java_com_mathworks_install_command_InsertPathIntoSystemPathCommand_GetProductVersion(
    JNIEnv *env, jclass cls, jstring fullyQualifiedAppExe, jobject appVersionPtr)
{
    (void)env; (void)cls; (void)fullyQualifiedAppExe; (void)appVersionPtr;
    return JNI_FALSE;
}

/* ---- com.mathworks.install.command.CommandFactoryWindows ---- */

JNIEXPORT jstring JNICALL
Java_com_mathworks_install_command_CommandFactoryWindows_nativeGetSystemDirectory(
    JNIEnv *env, jobject self)
{
    (void)self;
    return home_path(env, "/.local/lib");
}

JNIEXPORT jstring JNICALL
Java_com_mathworks_install_command_CommandFactoryWindows_nativeGet32BitSystemDirectory(
    JNIEnv *env, jobject self)
{
    (void)self;
    return home_path(env, "/.local/lib32");
}

JNIEXPORT void JNICALL
Java_com_mathworks_install_command_CommandFactoryWindows_createStartMenuShortcut(
    JNIEnv *env, jobject self, jstring fullFileName, jstring shortcutName,
    jstring appRelease, jstring startMenuFolderName, jboolean isAllUsers)
{
    (void)env; (void)self; (void)fullFileName; (void)shortcutName;
    (void)appRelease; (void)startMenuFolderName; (void)isAllUsers;
}

JNIEXPORT void JNICALL
Java_com_mathworks_install_command_CommandFactoryWindows_getSpecialFolderPath(
    JNIEnv *env, jclass cls, jstring folderName, jobject result)
{
    const char *name = NULL;
    const char *suffix = "";

    (void)cls;
    if (folderName != NULL)
        name = (*env)->GetStringUTFChars(env, folderName, NULL);
    if (name != NULL) {
        if (strcmp(name, "desktop") == 0)
            suffix = "/Desktop";
        else if (strcmp(name, "startmenu") == 0)
            suffix = "/.local/share/applications";
        (*env)->ReleaseStringUTFChars(env, folderName, name);
    }
    append_home(env, result, suffix);
}

JNIEXPORT void JNICALL
Java_com_mathworks_install_command_CommandFactoryWindows_createDesktopShortcut(
    JNIEnv *env, jobject self, jstring fullFileName, jstring shortcutName,
    jstring appRelease)
{
    (void)env; (void)self; (void)fullFileName; (void)shortcutName;
    (void)appRelease;
}

JNIEXPORT jstring JNICALL
Java_com_mathworks_install_command_CommandFactoryWindows_getShortcutTarget(
    JNIEnv *env, jclass cls, jstring oleFile)
{
    (void)env; (void)cls; (void)oleFile;
    return NULL;
}

JNIEXPORT jboolean JNICALL
Java_com_mathworks_install_command_CommandFactoryWindows_setMWFileAssociation(
    JNIEnv *env, jclass cls, jstring context, jstring absolutePath)
{
    (void)env; (void)cls; (void)context; (void)absolutePath;
    return JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_mathworks_install_command_CommandFactoryWindows_NotifyShellofAssociationChange(
    JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
}

JNIEXPORT jboolean JNICALL
Java_com_mathworks_install_command_CommandFactoryWindows_deleteMWFileAssociation(
    JNIEnv *env, jclass cls, jstring context, jstring absolutePath)
{
    (void)env; (void)cls; (void)context; (void)absolutePath;
    return JNI_FALSE;
}
