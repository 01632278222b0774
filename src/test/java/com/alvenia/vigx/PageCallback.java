package com.alvenia.vigx;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helper: a page's callback that records every answer the modules give it. */
public class PageCallback implements UniJSCallback {
    public final List<JSONObject> answers = new CopyOnWriteArrayList<>();
    public boolean keptAlive;

    @Override
    public void invoke(Object data) {
        answers.add((JSONObject) data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        keptAlive = true;
        answers.add((JSONObject) data);
    }

    /** Waits up to 10 s for the given number of answers (modules answer from their threads) and returns the last. */
    public JSONObject await(int count) throws InterruptedException {
        for (int i = 0; i < 1000 && answers.size() < count; i++) {
            Thread.sleep(10);
        }
        return last();
    }

    public JSONObject last() {
        return answers.isEmpty() ? null : answers.get(answers.size() - 1);
    }
}
