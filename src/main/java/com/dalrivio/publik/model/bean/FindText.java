/*
 * Turns a task response whose Result string holds bracketed, timed text segments into lists of
 * start/end/text entries. ResponseBean and its DataBean carry the response fields. getList and
 * getTextNode read Data.Result, split it at the brackets, convert each min:sec time to seconds and
 * build TextInfo or TextNode objects. Both return null until a response with a non-empty Result is
 * set, and both parse the string again on every call.
 */
package com.dalrivio.publik.model.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class FindText {

    /**
     * Result为任务结果，每段格式为 [start,end]text 或 [start,end,0]text
     * 时间格式为 分:秒
     */

    private ResponseBean Response;

    public ResponseBean getResponse() {
        return Response;
    }

    public void setResponse(ResponseBean Response) {
        this.Response = Response;
    }

    /**
     * Builds one TextInfo per kept segment, in the order the segments appear in Result. Returns
     * null when Response, its Data or Result is null or empty, and an empty list when Result holds
     * no '['.
     */
    public List<TextInfo> getList(){
        if (Response!=null
                && Response.getData()!=null
                && !TextUtils.isEmpty(Response.getData().getResult())){
            List<TextInfo> infoList = new ArrayList<>();
            String result = new String(Response.getData().getResult());
            if (result.contains("[")){
                // Both brackets become angle brackets so that one split on '<' yields pieces
                // shaped 'start,end>text' or 'start,end,0>text'. Piece 0 is whatever comes before
                // the first bracket, and the loop starts at 1 to skip it.
                String[] split = result.replace("[", "<")
                        .replace("]", ">")
                        .split("<");
                if (split!=null && split.length>0){
                    for (int i=1,len=split.length;i<len;i++){
                        String text = split[i];
                        // The header is everything before '>', split on commas into start time,
                        // end time and an optional flag.
                        String str= text.substring(0,text.indexOf(">"));
                        String[] args = str.split(",");
                        // A header with fewer than two fields has no time range, so it is dropped.
                        if (args==null || args.length<2){
                            continue;
                        }
                        String[] startParts = args[0].split(":");
                        String[] endParts = args[1].split(":");
                        // With exactly three fields the segment is kept only when the third is
                        // "0", so '[0:01,0:03,1]x' is skipped. Any other count of two or more
                        // falls through to the else branch and is kept.
                        if (args.length==3){
                            if (TextUtils.equals(args[2],Integer.toString(0))){
                                // Times are minutes and seconds: '1:02.5' gives 1*60 + 2.5 = 62.5
                                // seconds.
                                float start = Float.parseFloat( startParts[0])*60+Float.parseFloat( startParts[1]);
                                float end = Float.parseFloat( endParts[0])*60+Float.parseFloat( endParts[1]);
                                String content = text.substring(text.indexOf(">")+1).trim();
                                // One trailing full-width period is removed when the text has at
                                // least two characters, so 'ab。' becomes 'ab' while a lone '。'
                                // stays.
                                if (content.length()>=2 && content.contains("。") && content.lastIndexOf("。")==content.length()-1){
                                    content = content.substring(0,content.length()-1);
                                }
                                TextInfo info = new TextInfo(start,end,content);
                                infoList.add(info);
                            }
                        }else {
                            // Same time and text handling as the flagged branch, for headers
                            // without exactly three fields.
                            float start = Float.parseFloat( startParts[0])*60+Float.parseFloat( startParts[1]);
                            float end = Float.parseFloat( endParts[0])*60+Float.parseFloat( endParts[1]);
                            String content = text.substring(text.indexOf(">")+1).trim();
                            if (content.length()>=2 && content.contains("。") && content.lastIndexOf("。")==content.length()-1){
                                content = content.substring(0,content.length()-1);
                            }
                            TextInfo info = new TextInfo(start,end,content);
                            infoList.add(info);
                        }
                    }
                }
            }

            return infoList;
        }
        return null;
    }

    /**
     * Parses Result the same way as getList and has the same null and empty cases, but builds
     * TextNode objects and keeps the trimmed text without removing a trailing '。'.
     */
    public List<TextNode> getTextNode(){
        if (Response!=null
                && Response.getData()!=null
                && !TextUtils.isEmpty(Response.getData().getResult())){
            List<TextNode> infoList = new ArrayList<>();
            String result = new String(Response.getData().getResult());
            if (result.contains("[")){
                String[] split = result.replace("[", "<")
                        .replace("]", ">")
                        .split("<");
                if (split!=null && split.length>0){
                    for (int i=1,len=split.length;i<len;i++){
                        String text = split[i];
                        String str= text.substring(0,text.indexOf(">"));
                        String[] args = str.split(",");
                        if (args==null || args.length<2){
                            continue;
                        }
                        String[] startParts = args[0].split(":");
                        String[] endParts = args[1].split(":");
                        if (args.length==3){
                            if (TextUtils.equals(args[2],Integer.toString(0))){
                                float start = Float.parseFloat( startParts[0])*60+Float.parseFloat( startParts[1]);
                                float end = Float.parseFloat( endParts[0])*60+Float.parseFloat( endParts[1]);
                                TextNode info = new TextNode(start,end,text.substring(text.indexOf(">")+1).trim());
                                infoList.add(info);
                            }
                        }else {
                            float start = Float.parseFloat( startParts[0])*60+Float.parseFloat( startParts[1]);
                            float end = Float.parseFloat( endParts[0])*60+Float.parseFloat( endParts[1]);
                            TextNode info = new TextNode(start,end,text.substring(text.indexOf(">")+1).trim());
                            infoList.add(info);
                        }
                    }
                }
            }

            return infoList;
        }
        return null;
    }

    /**
     * Response envelope holding RequestId and the Data block whose Result string getList and
     * getTextNode parse.
     */
    public static class ResponseBean {
        /**
         * RequestId : xxxxxxxx
         * Data : {"TaskId":42326,"Status":3,"StatusStr":"FINISHED","Result":"","ResultDetail":null,"ErrorMsg":""}
         */

        private String RequestId;
        private DataBean Data;

        public String getRequestId() {
            return RequestId;
        }

        public void setRequestId(String RequestId) {
            this.RequestId = RequestId;
        }

        public DataBean getData() {
            return Data;
        }

        public void setData(DataBean Data) {
            this.Data = Data;
        }

        /**
         * Task state block; this class reads only Result and carries the other fields as they were
         * set.
         */
        public static class DataBean {
            /**
             * TaskId : 42326
             * Status : 3
             * StatusStr : FINISHED
             * Result : ""
             * ResultDetail : null
             * ErrorMsg :
             *
             */

            private int TaskId;
            private int Status;
            private String StatusStr;
            private String Result;
            private Object ResultDetail;
            private String ErrorMsg;

            public int getTaskId() {
                return TaskId;
            }

            public void setTaskId(int TaskId) {
                this.TaskId = TaskId;
            }

            public int getStatus() {
                return Status;
            }

            public void setStatus(int Status) {
                this.Status = Status;
            }

            public String getStatusStr() {
                return StatusStr;
            }

            public void setStatusStr(String StatusStr) {
                this.StatusStr = StatusStr;
            }

            public String getResult() {
                return Result;
            }

            public void setResult(String Result) {
                this.Result = Result;
            }

            public Object getResultDetail() {
                return ResultDetail;
            }

            public void setResultDetail(Object ResultDetail) {
                this.ResultDetail = ResultDetail;
            }

            public String getErrorMsg() {
                return ErrorMsg;
            }

            public void setErrorMsg(String ErrorMsg) {
                this.ErrorMsg = ErrorMsg;
            }
        }
    }

    /**
     * One segment from getList: start and end in seconds converted from the min:sec header, and
     * the trimmed text with one trailing '。' removed.
     */
    public static class TextInfo {
        private float start;
        private float end;
        private String text;

        @Override
        public String toString() {
            return "TextInfo{" +
                    "start=" + start +
                    ", end=" + end +
                    ", text='" + text + '\'' +
                    '}';
        }

        public TextInfo(float start, float end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }

        public float getStart() {
            return start;
        }

        public float getEnd() {
            return end;
        }

        public String getText() {
            return text;
        }
    }
}
