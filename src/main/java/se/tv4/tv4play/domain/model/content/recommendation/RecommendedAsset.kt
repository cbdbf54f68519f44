package se.tv4.tv4play.domain.model.content.recommendation

import se.tv4.tv4play.domain.model.content.Asset

/** An asset shown among recommendations (end screen, related titles). */
interface RecommendedAsset : Asset
