/*
 * Base for map screens that edit an order. Subclasses give the menu, the screen index and the view
 * callbacks, and getPresenterMaps joins them to a GoogleMaps presenter built on the shared Order
 * singleton. getPresenterMaps must run before onResume, because onResume and onPause dereference
 * the presenter it stores. The edited order goes back to the caller as JSON through
 * getButtonAction.
 */
package org.ta.easy.activity;

import android.content.Intent;
import android.view.Menu;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;

import org.ta.easy.R;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.map.GoogleMaps;
import org.ta.easy.map.iMap;

/**
 * A screen that places an address on the map through the GoogleMaps presenter.
 */
public abstract class BaseMapActivity extends BaseActivity {

    /**
     * Set only by getPresenterMaps, and null until then.
     */
    private iMap.Presenter mPresenter;

    protected abstract void getInitializeView(Order order);

    public abstract void setPlaceMapTitlePoint(String placeName, AddressPush addressPush);

    public abstract void useConfirmButton(boolean accept);

    public abstract void showGpsButton(boolean show);

    protected abstract int getActivityToolbarMenu();

    protected abstract int getActivityIndex();

    /**
     * Called right after setContentView: makes the presenter for the order, sets up the screen's
     * views and hands the presenter the map of R.id.map, with its camera, once it arrives.
     */
    public iMap.Presenter getPresenterMaps() {
        final GoogleMaps presenter = new GoogleMaps(this, this, TaxiService.getInstance().getAutoC_roads());
        presenter.doLoadPreferences(this);
        // Order is a singleton, so the presenter, the views set up next and the result of
        // getButtonAction all work on one object.
        presenter.doAcceptUpdatedOrder(Order.getInstance(), getActivityIndex());
        getInitializeView(Order.getInstance());
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously. Camera listeners are attached after
        // presenter.onMapReady, so the presenter has its map before the first move or idle event.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                presenter.onMapReady(googleMap);
                googleMap.setOnCameraMoveListener(presenter);
                googleMap.setOnCameraIdleListener(presenter);
            }
        });
        mPresenter = presenter;
        return presenter;
    }

    public TaxiServiceSettings getCurrentSettings() {
        return TaxiService.getInstance().getSettings();
    }

    public int getCurrentIdTaxi() {
        return getSharedPreferences("prefs", MODE_PRIVATE).getInt("id", 0);
    }

    /**
     * Returns the order to the caller, as the save button does.
     */
    public void getButtonAction(Order order, int activityIndex, boolean isActing) {
        // The caller receives the order as Gson JSON under MapAddressEdit.BUNDLE_RESULT and must
        // parse it back.
        setResult(RESULT_OK, new Intent().putExtra(MapAddressEdit.BUNDLE_RESULT, new Gson().toJson(order)));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getActivityToolbarMenu(), menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Car refresh runs only while the screen is visible: it starts here and stops in onPause.
        mPresenter.doStartCars();
    }

    @Override
    protected void onPause() {
        mPresenter.doStopCars();
        super.onPause();
    }
}
