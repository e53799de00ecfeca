/*
 * Declares product storage operations: read every product, insert one or a batch, and delete all
 * products.
 */
package app.belmeren.data.local.dao;

import app.belmeren.data.local.entity.ProductEntity;

import java.util.List;

public interface ProductDao {

    List<ProductEntity> getAllProducts();

    long insertProduct(ProductEntity product);

    long[] insertProducts(List<ProductEntity> products);

    int deleteAllProducts();
}
