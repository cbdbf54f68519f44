package se.tv4.tv4play.ui.common.voting
