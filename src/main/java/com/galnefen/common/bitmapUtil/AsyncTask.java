package com.galnefen.common.bitmapUtil;

/**
 * 后台任务：与 android.os.AsyncTask 相同，可在指定的线程池上执行
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
