package account;

import config.AppConfig;
import fi.welnevik.domain.Product;
import fi.welnevik.domain.User;

import java.util.List;

/** Checks of the older app's user against its configuration. */
public final class UserUtils {
    private UserUtils() {
    }

    /** True when the user holds one of the products the configuration names as HVOD. */
    public static boolean hasHvod(User user) {
        List<Long> hvodProducts = AppConfig.get().hvodProducts;
        if (user == null || user.getProducts() == null || hvodProducts == null) {
            return false;
        }
        for (Product product : user.getProducts()) {
            if (product != null && hvodProducts.contains(product.productId)) {
                return true;
            }
        }
        return false;
    }
}
