package weblogic.transaction;

import java.util.ArrayList;
import java.util.List;

import javax.transaction.Status;
import javax.transaction.Synchronization;

/**
 * Stand-in for the application server's transactions: one transaction a thread that keeps its
 * synchronizations until the host program commits or rolls it back.
 */
public class TransactionHelper {
    private static final TransactionHelper INSTANCE = new TransactionHelper();
    private static final ThreadLocal<Transaction> CURRENT = ThreadLocal.withInitial(Transaction::new);

    public static TransactionHelper getTransactionHelper() {
        return INSTANCE;
    }

    public Transaction getTransaction() {
        return CURRENT.get();
    }

    public static class Transaction {
        private final List<Synchronization> synchronizations = new ArrayList<Synchronization>();

        public void registerSynchronization(Synchronization synchronization) {
            synchronizations.add(synchronization);
        }

        public void commit() {
            end(Status.STATUS_COMMITTED);
        }

        public void rollback() {
            end(Status.STATUS_ROLLEDBACK);
        }

        /**
         * Ending a transaction here only runs the synchronizations and neither commits nor undoes
         * any database work, unlike a JTA transaction, whose rollback undoes its enlisted
         * resources' changes.
         */
        private void end(int status) {
            CURRENT.remove();
            if (status == Status.STATUS_COMMITTED) {
                synchronizations.forEach(Synchronization::beforeCompletion);
            }
            synchronizations.forEach(synchronization -> synchronization.afterCompletion(status));
        }
    }
}
