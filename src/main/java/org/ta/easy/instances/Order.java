package org.ta.easy.instances;

import java.util.ArrayList;
import java.util.List;

/**
 * The order being made: its road of points, the point being edited and the comment.
 */
public class Order {

    private static final Order INSTANCE = new Order();

    /**
     * setRoad keeps the caller's list, not a copy, so later changes to that list show in the
     * order.
     */
    private List<AddressPush> road = new ArrayList<>();
    /**
     * Null until setTemp is called.
     */
    private AddressPush temp;
    private String comment = "";

    public static Order getInstance() {
        return INSTANCE;
    }

    public List<AddressPush> getRoad() {
        return road;
    }

    public void setRoad(List<AddressPush> road) {
        this.road = road;
    }

    public AddressPush getTemp() {
        return temp;
    }

    public void setTemp(AddressPush temp) {
        this.temp = temp;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
