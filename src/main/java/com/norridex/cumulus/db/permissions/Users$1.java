/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.norridex.cumulus.db.permissions;

class Users$1 {

}
