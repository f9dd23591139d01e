// Stand-in for RongCloud's network library (not served by any registry): its exception type.
package com.sea_monster.exception;

public class BaseException extends Exception {
    public BaseException(String message) {
        super(message);
    }
}
