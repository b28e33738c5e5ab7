// Stand-in for the Easemob IM SDK (in-process, in memory): the SDK's checked exception.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
    public EaseMobException(String message) {
        super(message);
    }
}
