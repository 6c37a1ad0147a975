// Stands in for NoHttp's RequestMethod: GET sends the parameters in the query string, POST in the body.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST
}
