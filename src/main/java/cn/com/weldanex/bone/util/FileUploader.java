/*
 * Posts a file as the multipart form field "fileInputStream" through OkGo, tags the request with
 * the context, and hands the response to the caller's callback.
 */
package cn.com.weldanex.bone.util;

import android.content.Context;

import com.lzy.okgo.OkGo;

import java.io.File;

public class FileUploader {
    public static void upload(Context context, String url, File file, com.lzy.okgo.callback.StringCallback fileCallback) {
        OkGo.post(url).tag(context).isMultipart(true)
                   .params("fileInputStream", file)
                   .execute(fileCallback);
    }
}
