/*
 * Sets up the shop screen: a vertical product list fed by ShopViewModel through LiveData, a cart
 * repository in a public field, and a cart button. The adapter is created and attached before the
 * observer is registered and loadProducts is called, so products that arrive from the view model
 * find the adapter already in place.
 */
package app.belmeren.ui.shop;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.belmeren.R;
import app.belmeren.data.repository.CartRepository;
import app.belmeren.ui.base.BaseActivity;
import app.shop.ui.LambdaObserver;
import app.shop.ui.ShopEventHandler;
import app.shop.ui.ShopItemAdapter;
import app.shop.ui.ShopViewModel;
import app.ui.click.ClickHandler;

/**
 * The product list of the shop; "add to cart" stores a row in the cart, the cart button opens it.
 */
public final class ShopActivity extends BaseActivity {
    public CartRepository cartRepo;
    public ShopItemAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        // Created before the list and button handlers, which get this activity, so the field is
        // set by the time any of them can run.
        cartRepo = new CartRepository(getApplication());

        RecyclerView productRecyclerView = findViewById(R.id.productRecyclerView);
        productRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ShopItemAdapter(new ShopEventHandler(this, 0));
        productRecyclerView.setAdapter(adapter);
        findViewById(R.id.btnCart).setOnClickListener(new ClickHandler(3, this));

        // The provider scopes the view model to this activity, so the same instance comes back
        // after a configuration change.
        ShopViewModel viewModel = new ViewModelProvider(this).get(ShopViewModel.class);
        // Observing with this activity as owner delivers values only while it is at least started
        // and removes the observer when it is destroyed.
        viewModel.getProducts().observe(this, new LambdaObserver(new ShopEventHandler(this, 1)));
        viewModel.loadProducts();
    }
}
