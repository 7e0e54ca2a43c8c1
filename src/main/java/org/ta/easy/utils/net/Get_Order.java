package org.ta.easy.utils.net;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches one order by its id through a GET query string appended to the domain.
 */
public class Get_Order {

    public interface CustomCallback {
        void onSucess(String response);
        void onFailure(String failure);
    }
    int id_taxi;
    String domain;
    String phone;
    String code;
    int orderId;

    public Get_Order(String domain, int id_taxi, String phone, String code,int orderId) {
        this.id_taxi = id_taxi;
        this.domain = domain;
        this.phone = phone;
        this.code = code;
        this.orderId = orderId;
    }

    /**
     * Запрашиваем данные заказа.
     */
    public void getOrders(final CustomCallback customCallback) {
        OkHttpClient client = new OkHttpClient();

        // The phone and code are URL-encoded, so a leading + or a & or = in them stays part of
        // the value.
        String reqUrl = "?command=get_order&id_taxi=" + id_taxi + "&phone=" + Uri.encode(phone) + "&code=" + Uri.encode(code) + "&orderId="+orderId;

        // reqUrl is an argument, not part of the pattern, so its % escapes stay as they are.
        String url = String.format("%s%s", domain, reqUrl);

        Request searchOrder = new Request.Builder().
                url(url).
                header("Accept", "application/json").
                header("Accept-Language", Locale.getDefault().getLanguage()).
                build();

        client.newCall(searchOrder).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                customCallback.onFailure(String.format("Failure: %s", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the same string is handed to the callback and
                // then logged.
                String resp;
                try {
                    resp = response.body().string();
                } catch (IOException e) {
                    // OkHttp only logs what onResponse throws, so a reply cut off is a failure here.
                    onFailure(call, e);
                    return;
                }
                if (response.code() == 200) {
                    customCallback.onSucess(resp);
                } else {
                    customCallback.onFailure(String.format("Failure: %s", resp));
                }
                // Логируем ответ частями по 1000 символов
                int max_len = 1000;
                // Uses <= so the last partial chunk is logged. For example, 2500 chars gives
                // chunks 0-1000, 1000-2000 and 2000-2500. An exact multiple such as 2000 adds one
                // empty final chunk.
                for (int i = 0; i <= (resp.length() / max_len); i++) {
                    int start = i * max_len;
                    int end = (i + 1) * max_len;
                    end = end > resp.length() ? resp.length() : end;
                    Log.i("update_get_orders", resp.substring(start, end));
                }
            }
        });
    }
}
