/*
 * User record whose properties all have defaults, which gives it a no-argument constructor for
 * Firestore mapping.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020

data class User(val diamond: Int = 0,
                val phone:String = "",
                val firstName:String = "",
                val secondName:String = "",
                val password:String = "",
                val visible:Boolean =false)
