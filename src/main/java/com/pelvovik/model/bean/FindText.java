package com.pelvovik.model.bean;

import android.text.TextUtils;

import com.pelvovik.model.TextNode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A recognition task's status as the recogniser answers it (read by Gson; the field names are the
 * answer's keys). Its Result holds the timed lines, each "[start,end]text" or "[start,end,0]text",
 * times as minutes:seconds.
 */
public class FindText {
    private static final Pattern LINE = Pattern.compile("\\[([^\\]]*)\\]([^\\[]*)");

    private ResponseBean Response;

    public ResponseBean getResponse() {
        return Response;
    }

    /**
     * The Result's lines as text nodes (seconds); null when there is no Result. A line with a third
     * field other than 0 is left out.
     */
    public List<TextNode> getTextNode() {
        if (Response == null || Response.Data == null || TextUtils.isEmpty(Response.Data.Result)) {
            return null;
        }
        List<TextNode> list = new ArrayList<>();
        Matcher matcher = LINE.matcher(Response.Data.Result);
        while (matcher.find()) {
            String[] args = matcher.group(1).split(",");
            if (args.length < 2 || (args.length == 3 && !"0".equals(args[2].trim()))) {
                continue;
            }
            list.add(new TextNode(toSeconds(args[0]), toSeconds(args[1]), matcher.group(2).trim()));
        }
        return list;
    }

    private static float toSeconds(String time) {
        String[] parts = time.trim().split(":");
        return Float.parseFloat(parts[0]) * 60 + Float.parseFloat(parts[1]);
    }

    public static class ResponseBean {
        private DataBean Data;

        public DataBean getData() {
            return Data;
        }
    }

    public static class DataBean {
        private String StatusStr;
        private String Result;

        public String getStatusStr() {
            return StatusStr;
        }

        public String getResult() {
            return Result;
        }
    }
}
