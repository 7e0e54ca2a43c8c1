package org.ta.easy.instances;

/**
 * The signed-in customer of the current taxi service: the phone and the SMS code it confirmed.
 */
public class Customer {

    private static final Customer INSTANCE = new Customer();

    private String phone = "";
    private String code = "";

    public static Customer getInstance() {
        return INSTANCE;
    }

    /**
     * The fields are copied into the singleton, so every holder of getInstance sees the new
     * customer.
     */
    public void changeClient(Customer customer) {
        phone = customer.phone;
        code = customer.code;
    }

    public boolean isCustomerKnown() {
        // Both phone and code are needed. The setters turn null into "" and changeClient copies
        // such values, so neither field is ever null.
        return !phone.isEmpty() && !code.isEmpty();
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone == null ? "" : phone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code == null ? "" : code;
    }
}
