/*
 * Declares an empty class with no fields or methods.
 */
package com.elvania.electronic.signature.entity

class UserRefreshEvent
