package cz.brirotix.mobile.managers.eucCardManager.model;

import java.io.Serializable;

/**
 * An entry of Transaction.items. Nothing in the app reads its content yet, so it holds no fields.
 */
public class TransactionItem implements Serializable {
}
