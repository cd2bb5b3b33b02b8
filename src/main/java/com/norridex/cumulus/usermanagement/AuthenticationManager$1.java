/*
 * Declares an empty package-private class that has no fields, constructors or methods.
 */
package com.norridex.cumulus.usermanagement;

class AuthenticationManager$1 {}
