package com.calvomex.insights.firebaseservices

import com.google.firebase.messaging.FirebaseMessagingService

/** The SDK's messaging service; SecondFireBaseService names its log lines after it. */
class FireBaseMessagingService : FirebaseMessagingService()
