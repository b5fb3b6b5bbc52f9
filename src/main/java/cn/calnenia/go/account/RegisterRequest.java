/*
 * HttpClient for RegisterActivity that keeps the base connection setup and then allows up to 60
 * seconds each to connect and to read.
 */
package cn.calnenia.go.account;

import com.d.a.net.HttpClient;
import java.net.HttpURLConnection;

class RegisterRequest extends HttpClient {
    final RegisterActivity owner;

    RegisterRequest(RegisterActivity owner) {
        this.owner = owner;
    }

    @Override
    protected void configureConnection(HttpURLConnection conn) {
        super.configureConnection(conn);
        conn.setConnectTimeout(60 * 1000);
        conn.setReadTimeout(60 * 1000);
    }
}
