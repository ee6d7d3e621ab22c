/*
 * Routes BaseActivity's init() step to the subclass's initView().
 */
package com.elvania.electronic.signature.base

abstract class BaseToolbarActivity : BaseActivity() {
    abstract fun initView()

    override fun init() = initView()
}
