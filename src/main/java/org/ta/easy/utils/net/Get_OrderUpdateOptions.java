/*
 * Sends an update_order request that changes an order's extra options and cost, then reports the
 * server reply through CustomCallback. The URL carries the taxi id, the URL-encoded phone and
 * code, the order id, one additionalOptions[] pair for each list entry, and additionalCost only
 * when it is positive. OkHttp sends the request asynchronously, and the full reply body is logged
 * after the callback runs.
 */
package org.ta.easy.utils.net;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Get_OrderUpdateOptions {

    public interface CustomCallback {
        void onSucess(String response);
        void onFailure(String failure);
    }
    int id_taxi;
    String domain;
    String phone;
    String code;
    int orderId;
    List<Integer> addOpt;
    double additionalCost;

    public Get_OrderUpdateOptions(String domain, int id_taxi, String phone, String code,int orderId, List<Integer> addOpt, double additionalCost) {
        this.id_taxi = id_taxi;
        this.domain = domain;
        this.phone = phone;
        this.code = code;
        this.orderId = orderId;
        this.addOpt = addOpt;
        this.additionalCost = additionalCost;
    }

    /**
     * Отправляем запрос на обновление опций заказа.
     */
    public void setUpdate(final CustomCallback customCallback) {
        OkHttpClient client = new OkHttpClient();
        String additionalOptions = "";
        // addOpt must not be null, and an empty list adds nothing. For example, [3, 7] becomes
        // "&additionalOptions[]=3&additionalOptions[]=7".
        for(int i=0;i < addOpt.size();i++){
            additionalOptions = additionalOptions + "&additionalOptions[]=" + String.valueOf(addOpt.get(i));
        }

        // A cost of zero or less leaves the parameter out. Otherwise the double's own text is
        // used, so 20 is sent as "20.0".
        String additionalCst = additionalCost > 0 ? "&additionalCost=" + additionalCost : "";

        String reqUrl = "?command=update_order&id_taxi=" + id_taxi + "&phone=" + Uri.encode(phone) + "&code=" + Uri.encode(code) + "&orderId="+orderId+additionalOptions+additionalCst;

        String url = String.format("%s%s", domain, reqUrl);

        Request searchOrder = new Request.Builder().
                url(url).
                header("Accept", "application/json").
                header("Accept-Language", Locale.getDefault().getLanguage()).
                build();

        // OkHttp runs the callbacks on its own worker thread, so listeners must switch threads
        // themselves before touching views.
        client.newCall(searchOrder).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                customCallback.onFailure(String.format("Failure: %s", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp;
                try {
                    resp = response.body().string();
                } catch (IOException e) {
                    // OkHttp only logs what onResponse throws, so a reply cut off is a failure here.
                    onFailure(call, e);
                    return;
                }
                // Only 200 counts as success. Any other code, including 201 or 204, goes to
                // onFailure with the body text.
                if (response.code() == 200) {
                    customCallback.onSucess(resp);
                } else {
                    customCallback.onFailure(String.format("Failure: %s", resp));
                }
                // Логируем ответ частями по 1000 символов
                int max_len = 1000;
                // A 2500-character body logs chunks 0–1000, 1000–2000 and 2000–2500. At exactly
                // 2000 characters, the last pass logs an empty chunk.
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
