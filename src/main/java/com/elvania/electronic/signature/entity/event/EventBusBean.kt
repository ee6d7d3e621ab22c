package com.elvania.electronic.signature.entity.event

/**
 * Generic EventBus event; the code tells what happened (10000, 99996, 99998).
 */
class EventBusBean(val code: Int)
