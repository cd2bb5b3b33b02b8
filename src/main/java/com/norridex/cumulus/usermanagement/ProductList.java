package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.prefs.ListPackManager;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class maintains a collection of Product objects.
 */
public class ProductList extends ListPackManager {
	ProductList(JPack coreData) {
		super(coreData, null);
	}

	/**
	 * Adds a product to this list, retaining the specified name and UID.
	 * If the product already exists, it's just retrieved.
	 *
	 * @param uid product UID
	 * @param name product name
	 * @return the product
	 */
	public Product createProduct(String uid, String name) {
		// If the UID already exists, the stored product is returned unchanged and the given name
		// is ignored.
		Product product = getProduct(uid);
		if (product == null) {
			product = new Product(JPack.newRecordPack());
			product.setUID(uid);
			product.setName(name);
			
			// register needs the position that append returns, so the pack is appended before it
			// is registered.
			int pos = append(product.getPack());
			register(uid, pos, product);
		}
		return product;
	}

	/**
	 * Removes the given product from this list.
	 *
	 * @param product the product
	 */
	public void removeProduct(Product product) {
		remove(product.getUID());
	}
	
	/**
	 * @return a list of the product UIDs in this list
	 */
	public List getProductUIDs() {
		int count = countOptions();
		List result = new ArrayList(count);
		for (int i = 0; i < count; i++) {
			try {
				// A pack without a UID adds null rather than being skipped. Only a pack that
				// getPackageAt cannot return is left out.
				result.add(Product.readUID(coreData.getPackageAt(i)));
			} catch (JPack.NoSuchElementException ignored) {
			}
		}
		return result;
	}

	/**
	 * @return a list of the products in this list
	 */
	public List getProducts() {
		List uids = getProductUIDs();
		List result = new ArrayList(uids.size());
		for (Iterator iterator = uids.iterator(); iterator.hasNext(); ) {
			String pid = (String) iterator.next();
			result.add(getProduct(pid));
		}
		return result;
	}

	/**
	 * Registers all not yet registered products while searching.
	 *
	 * @return the product with the given product UID, <code>null</code> if
	 * no product is found for the given product UID.
	 */
	public Product getProduct(String uid) {
		// On a miss, every unregistered pack is registered, not only the match, so later lookups
		// of other UIDs succeed without a scan.
		Product product = (Product) getBaseManager(uid);
		if (product == null) {
			int count = countOptions();
			for (int i = 0; i < count; i++) {
				try {
					JPack core = coreData.getPackageAt(i);
					String foundUID = Product.readUID(core);
					if (!isRegistered(foundUID)) {
						Product productFound = new Product(core);
						
						register(foundUID, i, productFound);
						if (uid.equals(foundUID)) {
							product = productFound;
						}
					}
				} catch (JPack.NoSuchElementException ignored) {
				}
			}
		}
		return product;
	}
}
