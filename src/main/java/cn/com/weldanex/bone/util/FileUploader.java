package cn.com.weldanex.bone.util;

import android.content.Context;

import com.lzy.okgo.OkGo;

import java.io.File;

public class FileUploader {
    public static void upload(Context context, String url, File file, com.lzy.okgo.b.c fileCallback) {
        ((com.lzy.okgo.e.c) OkGo.a(url).a(context).a(true)
                   .a("fileInputStream", file))
                   .a(fileCallback);
    }
}
