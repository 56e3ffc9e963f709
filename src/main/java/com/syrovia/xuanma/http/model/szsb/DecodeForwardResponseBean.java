/*
 * Response wrapper: a statusCode string plus one DecodeForwardBean describing a request by url,
 * method, args, headers and the prev and step strings. Neither class is Serializable and no value
 * is checked, so callers must handle a null resultInfo or any null field.
 */
package com.syrovia.xuanma.http.model.szsb;

import java.util.List;

public class DecodeForwardResponseBean {

    private DecodeForwardBean resultInfo;
    private String statusCode;

    public DecodeForwardBean getResultInfo() {
        return resultInfo;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setResultInfo(DecodeForwardBean resultInfo) {
        this.resultInfo = resultInfo;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Declared static, so it can be created without an enclosing DecodeForwardResponseBean
     * instance.
     */
    public static class DecodeForwardBean {

        private String args;
        private String method;
        private String prev;
        private String step;
        private String url;
        /**
         * Each header is a single string rather than a name/value pair, and the list is stored and
         * returned as the same object, not a copy.
         */
        private List<String> headers;

        public String getArgs() {
            return args;
        }

        public List<String> getHeaders() {
            return headers;
        }

        public String getMethod() {
            return method;
        }

        public String getPrev() {
            return prev;
        }

        public String getStep() {
            return step;
        }

        public String getUrl() {
            return url;
        }

        public void setArgs(String args) {
            this.args = args;
        }

        public void setHeaders(List<String> headers) {
            this.headers = headers;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public void setPrev(String prev) {
            this.prev = prev;
        }

        public void setStep(String step) {
            this.step = step;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
