package com.elvania.electronic.signature.loginAndVip.model

/**
 * Posted on EventBus when the user signs out or deletes the account.
 */
class UserEvent
