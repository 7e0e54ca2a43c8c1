package org.ta.easy.utils.net;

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

        // Values are concatenated without URL encoding, so a phone or code containing & or =
        // changes the query.
        String reqUrl = "?command=get_order&id_taxi=" + id_taxi + "&phone=" + phone + "&code=" + code + "&orderId="+orderId;

        // The domain goes through %s, so a literal % in reqUrl would make String.format throw.
        String url = String.format("%s" + reqUrl, domain);

        Request searchOrder = new Request.Builder().
                url(url).
                header("Accept", "application/json").
                header("Accept-Language", Locale.getDefault().getLanguage()).
                build();

        client.newCall(searchOrder).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String resp = e.getMessage().toString();
                customCallback.onFailure(String.format("Failure: %s", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the same string is handed to the callback and
                // then logged.
                String resp = response.body().string();
                customCallback.onSucess(resp);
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
